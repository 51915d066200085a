/*
 * The app's host here: Robolectric's runner, with the Hessian library (com.caucho) taken from the
 * JVM's own class loader, as a device's class loader would give it. Hessian looks its serializer
 * classes up through the loader's parents and refuses a second copy of them, which Robolectric's
 * sandbox would otherwise make. The start (AppHost) and the tests whose jobs upload files run on it.
 */
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("com.caucho.")
				.doNotAcquireClass("com.caucho.hessian.io.Serializer").build();
	}
}
