/*
 * Declares a final class in this package with no members of its own.
 */
package com.elbeto.res;

public final class ResourceIds {
}
