/*
 * Empty abstract base with no members of its own.
 */
package com.fenroto.list;

public abstract class ListHeaderBase {
}
