package com.velrevio;

/**
 * What the host does when the reader is left; LinksRerader.exitAction holds it. No member of it
 * is called in this program.
 */
public interface ExitAction {
}
