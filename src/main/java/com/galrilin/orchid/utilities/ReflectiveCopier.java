/*
 * Eagerly created singleton that copies field values from one object to another by reflection.
 */
package com.galrilin.orchid.utilities;

import com.galrilin.orchid.errors.ServiceException;

import java.lang.reflect.Field;

public final class ReflectiveCopier {

	private ReflectiveCopier() {
	};

	private static ReflectiveCopier instance = new ReflectiveCopier();

	public static ReflectiveCopier getInstance() {
		return instance;
	}

	/**
	 * Copies only the fields declared on clazz itself, including private and static ones, and none
	 * from its superclasses. A null source or destination is logged instead of thrown. A failure
	 * on one field is logged, and copying continues with the next.
	 */
	public final void copyFields(Class<?> clazz, Object destination,
			Object source) {
		try {
			if (destination == null || source == null)
				throw new ServiceException("Source or Destination is null");

			Field[] fields = clazz.getDeclaredFields();

			for (Field field : fields) {
				try {
					field.setAccessible(true);
					Object value = field.get(source);
					field.set(destination, value);
				} catch (SecurityException e) {
					AppLog.errorWithError(this.getClass().toString(),
							"Error occured", e);

				} catch (IllegalArgumentException e) {
					AppLog.errorWithError(this.getClass().toString(),
							"Error occured", e);

				} catch (IllegalAccessException e) {
					AppLog.errorWithError(this.getClass().toString(),
							"Error occured", e);
				}

			}

		} catch (ServiceException ex) {

			AppLog.errorWithError(this.getClass().toString(),
					"Error occured", ex);
		}
	}
}
