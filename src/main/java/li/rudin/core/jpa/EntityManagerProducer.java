/*
 * Builds one EntityManagerFactory at startup from the configured unit name and produces
 * EntityManagers that are reused per thread while they stay open. Each injection raises a
 * per-manager holder count, and each disposal lowers it, so a manager is closed only when its last
 * holder is disposed. emCounter tracks managers created minus managers closed.
 */
package li.rudin.core.jpa;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Disposes;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.slf4j.Logger;

@ApplicationScoped
public class EntityManagerProducer {
	@Inject
	PersistenceConfiguration config;

	@Inject
	Logger logger;

	private EntityManagerFactory factory;

	@PostConstruct
	public void init() {
		String unitName = config.getUnitName();
		// init must run before any production, because getOrCreateEntityManager reads this
		// factory.
		factory = Persistence.createEntityManagerFactory(unitName);
		logger.info("Created EntityManager Producer with Unit-Name: {}", unitName);
	}

	@PreDestroy
	public void destroy() {
		factory.close();
		threadLocalEm = null;
	}

	private ThreadLocal<EntityManager> threadLocalEm = new ThreadLocal<>();
	private AtomicInteger emCounter = new AtomicInteger();
	private ConcurrentHashMap<EntityManager, Integer> holders = new ConcurrentHashMap<>();

	@Produces
	public EntityManager produceEntityManager(InjectionPoint injectionPoint) {
		EntityManager em = getOrCreateEntityManager();
		// Counts the holders sharing this manager; two injections on one thread give a count of 2.
		holders.merge(em, 1, Integer::sum);
		return em;
	}

	public int getCount() {
		return emCounter.get();
	}

	public EntityManager getOrCreateEntityManager() {
		EntityManager entityManager = threadLocalEm.get();
		// A closed manager is replaced, so the thread gets a fresh one on its next request.
		if (entityManager == null || !entityManager.isOpen()) {
			entityManager = factory.createEntityManager();
			emCounter.incrementAndGet();
			threadLocalEm.set(entityManager);
			logger.debug("Created em {} for thread: {}, count: {}", entityManager.hashCode(), Thread.currentThread().getName(), emCounter.get());
		} else {
			logger.debug("Retrieved em {} for thread: {}, count: {}", entityManager.hashCode(), Thread.currentThread().getName(), emCounter.get());
		}
		return entityManager;
	}

	public void disposeEntityManager(@Disposes EntityManager em) {
		// Returning a number means holders remain, e.g. 2 becomes 1 and the method returns; at 1
		// the entry is removed, null comes back, and the manager is closed.
		if (holders.compute(em, (e, n) -> n > 1 ? n - 1 : null) != null)
			return;
		em.close();
		// Clears the thread's slot only if it still holds this manager, since disposal may run on
		// another thread.
		if (threadLocalEm.get() == em)
			threadLocalEm.remove();
		emCounter.decrementAndGet();
		logger.debug("Removed em {} for thread: {}, count: {}", em.hashCode(), Thread.currentThread().getName(), emCounter.get());
	}

}
