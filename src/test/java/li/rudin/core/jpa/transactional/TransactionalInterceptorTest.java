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
			assertThrows(IllegalArgumentException.class, () -> example.store(" "));
			example.store("kept");

			container.select(EntityManager.class).get().clear();
			assertEquals(List.of("kept"), example.texts());
		}
	}
}
