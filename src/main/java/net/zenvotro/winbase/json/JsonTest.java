package net.zenvotro.winbase.json;

/**
 * Holds no members and no tests.
 */
public class JsonTest {
}
