/*
 * Checks that the injected EntityManager is shared within a thread, separate across threads, and
 * closed only when destroyed from a thread other than its own.
 */
package li.rudin.core.jpa;

import static org.junit.Assert.*;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.se.SeContainer;
import javax.enterprise.inject.se.SeContainerInitializer;
import javax.persistence.EntityManager;

import org.junit.Test;

public class EntityManagerProducerTest {
	@Test
	public void givesEachThreadItsOwnEntityManagerAndDisposesIt() throws Exception {
		try (SeContainer container = SeContainerInitializer.newInstance().initialize()) {
			EntityManagerProducer producer = container.select(EntityManagerProducer.class).get();
			Instance<EntityManager> instance = container.select(EntityManager.class);
			EntityManager em = instance.get();
			assertSame(em, instance.get());
			assertEquals(1, producer.getCount());
			// Destroying from the owning thread is expected to leave the manager open.
			instance.destroy(em);
			assertTrue(em.isOpen());

			EntityManager[] other = new EntityManager[2];
			Thread thread = new Thread(() -> {
				other[0] = instance.get();
				// Destroying from this second thread must close em while this thread's manager
				// survives, so other[1] matches other[0].
				instance.destroy(em);
				other[1] = instance.get();
			});
			thread.start();
			thread.join();
			assertNotSame(em, other[0]);
			assertSame(other[0], other[1]);
			assertFalse(em.isOpen());
			// The count is still expected to be 1 after the second thread created its own manager.
			assertEquals(1, producer.getCount());
			assertTrue(instance.get().isOpen());
		}
	}
}
