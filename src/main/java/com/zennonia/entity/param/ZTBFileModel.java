/*
 * Declares a class with no fields or methods, only the implicit default constructor.
 */
package com.zennonia.entity.param;

public class ZTBFileModel {
}
