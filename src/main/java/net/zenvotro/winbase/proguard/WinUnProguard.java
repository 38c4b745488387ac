package net.zenvotro.winbase.proguard;

/**
 * Marker base class: subclasses are looked up by name or reflection and keep their names.
 */
public class WinUnProguard {
}
