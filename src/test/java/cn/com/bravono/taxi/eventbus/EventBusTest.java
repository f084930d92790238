/*
 * Checks the EventBus singleton's add, delete and notify. The instance is shared across tests, so
 * each test uses its own event names to keep its observers apart from the other test's.
 */
package cn.com.bravono.taxi.eventbus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class EventBusTest {
    EventBus bus = EventBus.getInstance();
    List<String> got = new ArrayList<String>();

    EventObserver named(final String n) {
        return new EventObserver() {
            // Records the observer's name joined to the data, so notifying with no data shows up
            // as null.
            public void update(Object data) { got.add(n + data); }
        };
    }

    // Observers of an event get its data in the order added; a second add is ignored; a deleted one gets nothing.
    @Test public void orderAndDelete() {
        EventObserver a = named("a"), b = named("b"), c = named("c");
        bus.addObserver("t_order", a);
        bus.addObserver("t_order", b);
        bus.addObserver("t_order", a);
        bus.addObserver("t_order", c);
        bus.addObserver("t_other", c);
        bus.deleteObserver("t_order", c);
        bus.notifyObservers("t_order", 1);
        // Notifying an event that has no observers passes silently and adds nothing.
        bus.notifyObservers("t_none");
        assertEquals("[a1, b1]", got.toString());
    }

    // An observer may delete itself while being called: the others still get this and later events.
    @Test public void deleteWhileNotifying() {
        bus.addObserver("t_self", new EventObserver() {
            public void update(Object data) { got.add("s"); bus.deleteObserver("t_self", this); }
        });
        bus.addObserver("t_self", named("b"));
        bus.notifyObservers("t_self");
        bus.notifyObservers("t_self");
        // s appears once, because it removed itself during the first notify, while b received
        // both.
        assertEquals("[s, bnull, bnull]", got.toString());
    }
}
