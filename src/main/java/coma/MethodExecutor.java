package coma;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Calls a public method of the target by name, with its arguments given as text. Each argument is
 * turned into its parameter's type: String, a primitive or its wrapper, or a type with a static
 * valueOf(String), enums among them.
 */
public class MethodExecutor {

	private Object target;

	public MethodExecutor(Object target) {
		this.target = target;
	}

	/**
	 * Splits args at separator and calls the first public method named methodName whose parameters
	 * take that many arguments of those values. When none fits or the call fails, the reason is
	 * printed and nothing else happens.
	 */
	public void executeMethod(String methodName, String args, String separator) {
		String[] words = args.split(Pattern.quote(separator));
		
		for (Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(methodName) || m.getParameterCount() != words.length) continue;
			
			Object[] values = new Object[words.length];
			try {
				for (int i = 0; i < words.length; i++)
					values[i] = toType(words[i], m.getParameterTypes()[i]);
			} catch (Exception e) {
				// This method's parameters can't take the words; an overload may.
				continue;
			}
			
			try {
				m.invoke(target, values);
			} catch (Exception e) {
				Throwable reason = e.getCause() != null ? e.getCause() : e;
				System.out.println("-- Error: " + methodName + "(" + args + ") failed: " + reason);
			}
			return;
		}
		System.out.println("-- Error: " + target.getClass().getName() + " has no public method " + methodName + " that takes: " + args);
	}

	private Object toType(String word, Class<?> type) throws Exception {
		if (type.isAssignableFrom(String.class)) return word;
		
		// A primitive is set through its wrapper, for example int through Integer.valueOf.
		Class<?> wrapper = MethodType.methodType(type).wrap().returnType();
		if (wrapper == Character.class) return word.charAt(0);
		return wrapper.getMethod("valueOf", String.class).invoke(null, word);
	}
}
