/* Stand-in for Bukkit's PluginManager, not the real Bukkit API: it hands each event to every
 * registered @EventHandler method whose parameter is of the event's type or a supertype. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    /** The handlers are called in the order of their names, so that every run is the same. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods count, where Bukkit also finds the listener's private ones; the
        // plugin is ignored.
        Method[] methods = listener.getClass().getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new SimpleEntry<>(listener, method));
            }
        }
    }

    /** As on a real server, a handler that throws is logged and the others still run. */
    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (IllegalAccessException | InvocationTargetException ex) {
                    Logger.getLogger(PluginManager.class.getName()).log(Level.SEVERE,
                            "Could not pass " + event.getClass().getSimpleName() + " to " + handler.getValue().getName(), ex.getCause());
                }
            }
        }
    }
}
