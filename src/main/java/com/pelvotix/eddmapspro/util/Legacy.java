/*
 * An empty class with no fields or methods.
 */
package com.pelvotix.eddmapspro.util;

public class Legacy {
}
