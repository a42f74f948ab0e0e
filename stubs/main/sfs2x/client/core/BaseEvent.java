/*
 * Stand-in for the SmartFox 2X client event (sfs2x.client.core.BaseEvent): a type and its
 * arguments.
 */
package sfs2x.client.core;

import java.util.HashMap;
import java.util.Map;

public class BaseEvent {
    private final String type;
    private final Map<String, Object> arguments;

    public BaseEvent(String type) {
        this(type, null);
    }

    public BaseEvent(String type, Map<String, Object> arguments) {
        this.type = type;
        this.arguments = arguments == null ? new HashMap<>() : arguments;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return type + " " + arguments;
    }
}
