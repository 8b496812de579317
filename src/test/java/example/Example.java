/*
 * Stores each command-line argument as a Note through an injected EntityManager inside a
 * @Transactional method, then prints the stored texts in id order. Blank arguments make store
 * throw after persisting, and main reports them as rolled back.
 */
package example;

import java.util.List;

import javax.enterprise.inject.se.SeContainer;
import javax.enterprise.inject.se.SeContainerInitializer;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import li.rudin.core.jpa.PersistenceConfiguration;
import li.rudin.core.jpa.transactional.Transactional;

public class Example {
	/**
	 * Names the persistence unit the library should use.
	 */
	public static class Configuration implements PersistenceConfiguration {
		@Override
		public String getUnitName() {
			return "example";
		}
	}

	@Inject
	EntityManager em;

	@Transactional
	public void store(String text) {
		Note note = new Note();
		note.text = text;
		em.persist(note);
		// The note is already pending when this throws, so it stays out only if the exception
		// undoes the persist.
		if (text.isBlank())
			throw new IllegalArgumentException("blank note");
	}

	public List<String> texts() {
		return em.createQuery("select n.text from Note n order by n.id", String.class).getResultList();
	}

	public static void main(String[] args) {
		// Closing the container at the end of the try shuts down its beans.
		try (SeContainer container = SeContainerInitializer.newInstance().initialize()) {
			Example example = container.select(Example.class).get();
			for (String arg : args) {
				try {
					example.store(arg);
				} catch (IllegalArgumentException e) {
					System.out.println("rolled back: '" + arg + "'");
				}
			}
			example.texts().forEach(System.out::println);
		}
	}
}
