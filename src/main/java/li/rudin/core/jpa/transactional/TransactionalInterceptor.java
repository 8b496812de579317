/*
 * Wraps each method marked Transactional in a resource-local transaction on the injected
 * EntityManager. Only the outermost intercepted call begins and commits; nested calls join the
 * active transaction.
 */
package li.rudin.core.jpa.transactional;

import java.io.Serializable;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.slf4j.Logger;

@Transactional
@Interceptor
@Priority(100)
public class TransactionalInterceptor implements Serializable {
    private static final long serialVersionUID = -1805712126991388844L;
    @Inject
    EntityManager em;
    @Inject
    Logger logger;

    @AroundInvoke
    public Object manageTransaction(InvocationContext ctx) throws Exception {
        logger.debug("Intercepted transaction with em: {}", em.hashCode());
        EntityTransaction tx = em.getTransaction();
        // Nested calls return here without committing, so an exception reaches the outer call,
        // which rolls back the whole transaction.
        if (tx.isActive())
            return ctx.proceed();
        try {
            logger.debug("Beginnning transaction in thread: {}", Thread.currentThread().getName());
            tx.begin();
            Object result = ctx.proceed();
            logger.debug("Commiting transaction in thread: {}", Thread.currentThread().getName());
            tx.commit();
            return result;
        } catch (Exception e) {
            logger.debug("Rolling back transaction in thread: {}", Thread.currentThread().getName());
            logger.error("manageTransaction", e);
            tx.rollback();
            throw e;
        }
    }
}
