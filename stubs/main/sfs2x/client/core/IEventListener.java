/*
 * Stand-in for the SmartFox 2X client listener interface (sfs2x.client.core.IEventListener).
 */
package sfs2x.client.core;

public interface IEventListener {
    void dispatch(BaseEvent event);
}
