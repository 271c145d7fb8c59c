/*
 * Checks that ModelFactory passes each provider's value into a new PageModel on every get and
 * leaves the name provider unread, and that ContextConfigFactory fails on a null size.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import storage.Store;

public class ModelFactoryTest {
    @Test
    public void buildsAPageModelFromItsProvidersOnEachGet() {
        Store primary = new Store();
        Store secondary = new Store();
        Settings settings = new Settings();
        ContextConfig config = ContextConfigFactory.create(() -> null, () -> "page", () -> 3).get();
        AtomicInteger nameReads = new AtomicInteger();
        ModelFactory factory = ModelFactory.create(() -> primary, () -> secondary, () -> settings, () -> config,
                () -> "name" + nameReads.incrementAndGet());

        PageModel model = factory.get();
        assertSame(primary, model.primary);
        assertSame(secondary, model.secondary);
        assertSame(settings, model.settings);
        assertSame(config, model.config);
        // The name provider counts its reads; zero here shows that building the model never called
        // it, and the first read then gives "name1".
        assertEquals(0, nameReads.get());
        assertEquals("name1", model.name.get());
        assertEquals("page", config.name);
        assertEquals(3, config.size);
        assertNotSame(model, factory.get());
    }

    @Test
    public void aNullSizeFailsTheConfig() {
        ContextConfigFactory factory = ContextConfigFactory.create(() -> null, () -> "page", () -> null);
        // The size provider gives null where ContextConfig takes an int; the test expects get to
        // fail with a NullPointerException.
        assertThrows(NullPointerException.class, factory::get);
    }
}
