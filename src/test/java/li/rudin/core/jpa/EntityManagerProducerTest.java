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

			EntityManager[] other = new EntityManager[1];
			Thread thread = new Thread(() -> other[0] = instance.get());
			thread.start();
			thread.join();
			assertNotSame(em, other[0]);
			assertEquals(2, producer.getCount());

			instance.destroy(em);
			assertFalse(em.isOpen());
			assertEquals(1, producer.getCount());
		}
	}
}
