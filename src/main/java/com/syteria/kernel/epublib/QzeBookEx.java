/*
 * An empty class with no fields or methods.
 */
package com.syteria.kernel.epublib;

public class QzeBookEx{
}
