package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests BeanUtils.setProperty and BeanUtils.copyValue: a property is set by its name, and values
 * are copied from one bean to another, a null value leaving the target's value as it was.
 *
 * @see unnamed.BeanUtils
 */
public class BeanUtilsTest {

	/**
	 * A bean whose properties the test sets by name and copies from.
	 */
	public static class Person {
		private String name;
		private int age;
		private String city;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}

	/**
	 * A bean the test copies values into; its city starts as "kept".
	 */
	public static class Member {
		private String name;
		private int age;
		private String city = "kept";

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}

	@Test
	public void setsPropertiesAndCopiesValuesBetweenBeans() throws Exception {
		Person p = new Person();
		BeanUtils.setProperty(p, "name", "Li");
		BeanUtils.setProperty(p, "Age", Integer.valueOf(30));
		assertEquals("Li", p.getName());
		assertEquals(30, p.getAge());

		Member m = new Member();
		BeanUtils.copyValue(p, m);
		assertEquals("Li", m.getName());
		assertEquals(30, m.getAge());
		// a null source value leaves the target's value as it was
		assertEquals("kept", m.getCity());
	}

	@Test(expected = NoSuchFieldException.class)
	public void aPropertyWithoutAFieldIsRefused() throws Exception {
		BeanUtils.setProperty(new Person(), "phone", "1");
	}
}
