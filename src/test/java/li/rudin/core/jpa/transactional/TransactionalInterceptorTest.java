/*
 * Checks the interceptor behind @Transactional through Example.store. A throwing call rethrows and
 * stores nothing, a call inside a transaction already begun joins it and is undone by its
 * rollback, and a plain call commits.
 */
package li.rudin.core.jpa.transactional;

import static org.junit.Assert.*;

import java.util.List;

import javax.enterprise.inject.se.SeContainer;
import javax.enterprise.inject.se.SeContainerInitializer;
import javax.persistence.EntityManager;

import org.junit.Test;

import example.Example;

public class TransactionalInterceptorTest {
	@Test
	public void commitsOnReturnAndRollsBackAndRethrowsOnException() {
		try (SeContainer container = SeContainerInitializer.newInstance().initialize()) {
			Example example = container.select(Example.class).get();
			EntityManager em = container.select(EntityManager.class).get();
			assertThrows(IllegalArgumentException.class, () -> example.store(" "));
			em.getTransaction().begin();
			example.store("joined");
			em.getTransaction().rollback();
			example.store("kept");

			// Detaches managed notes before querying.
			em.clear();
			assertEquals(List.of("kept"), example.texts());
		}
	}
}
