/*
 * Empty abstract base class with no members, for SDK types to extend.
 */
package com.pelranor.common;

public abstract class SdkBaseTypeA 
{
}
