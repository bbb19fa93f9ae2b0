/*
 * Empty final class that declares no fields or methods and holds nothing.
 */
package de.jalralor.colorpicker;

public final class PlaceholderHolder {
}
