/*
 * Plain fields of one process entry, all kept as text.
 */
package net.zenvotro.winbase.model;

/**
 * One line of the `ps` listing.
 */
public class ProcessInfo {
    public String user;
    public String pid;
    public String ppid;
    public String name;
}
