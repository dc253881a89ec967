/*
 * Abstract Runnable base with no members of its own, so subclasses supply run.
 */
package app.player;

abstract class RunnableTask implements Runnable {

}
