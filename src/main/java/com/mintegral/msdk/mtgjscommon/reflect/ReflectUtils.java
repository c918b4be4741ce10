package com.mintegral.msdk.mtgjscommon.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers whose failures are thrown, or swallowed when the installed ErrorChecker says
 * to ignore them.
 */
public final class ReflectUtils {
  private static ErrorChecker errorHandler = null;

  public static <T> ClassWrapper<T> findClass(ClassLoader loader, String className) throws ReflectErrors.ReflectException {
    try {
      // Unchecked cast: the loaded class is only assumed to match T.
      Class<T> clazz = (Class<T>) loader.loadClass(className);
      return new ClassWrapper(clazz);
    } catch (Exception e) {
      ReflectErrors.ReflectException exc = new ReflectErrors.ReflectException(e);
      handleError(exc);
      // Reached only when the checker ignores the error; the null class turns later method lookups
      // into no-ops.
      return new ClassWrapper(null);
    }
  }

  private static void handleError(ReflectErrors.ReflectException exc) throws ReflectErrors.ReflectException {
    // With no checker installed, every error is thrown.
    if (errorHandler == null || !errorHandler.shouldIgnore()) {
      throw exc;
    }
  }

  public interface ErrorChecker {
    /**
     * Checks if the error should be ignored.
     *
     * @return true if the error is ignored, otherwise it is thrown to the caller
     */
    boolean shouldIgnore();
  }

  public abstract static class ReflectErrors {

    /**
     * Extends Throwable rather than Exception, so catch (Exception) blocks do not catch it.
     */
    public static final class ReflectException extends Throwable {
      private Class<?> clazz;
      private String methodName;

      public ReflectException(Exception e) {
        super(e);
      }

      @Override
      public final String toString() {
        if (getCause() != null) {
          return getClass().getName() + ": " + getCause();
        }

        return super.toString();
      }

      public final void setClass(Class<?> clazz) {
        this.clazz = clazz;
      }

      public final void setMethodName(String methodName) {
        this.methodName = methodName;
      }
    }
  }

  public static final class ClassWrapper<C> {
    protected Class<C> clazz;


    public ClassWrapper(Class<C> clazz) {
      this.clazz = clazz;
    }

    public final MethodWrapper getMethod(String name, Class<?>... parameterTypes) throws ReflectErrors.ReflectException {
      return new MethodWrapper(clazz, name, parameterTypes);
    }
  }

  public static final class MethodWrapper {
    protected final Method method;

    MethodWrapper(Class<?> clazz, String methodName, Class<?>[] paramTypes) throws ReflectErrors.ReflectException {
      if (clazz == null) { // otherwise consider this a no-op
        method = null;
        return;
      }

      Method foundMethod = null;
      try {
        // Only methods declared on this exact class are found, not inherited ones; setAccessible
        // lets private methods be invoked.
        foundMethod = clazz.getDeclaredMethod(methodName, paramTypes);
        foundMethod.setAccessible(true);
      } catch (NoSuchMethodException e) {
        ReflectErrors.ReflectException exc = new ReflectErrors.ReflectException(e);
        exc.setClass(clazz);
        exc.setMethodName(methodName);
        handleError(exc);
      } finally {
        // Set in finally so the final field is always assigned, with null when the lookup failed
        // and the error was ignored.
        method = foundMethod;
      }
    }

    /**
     * @param receiver a null value indicates this is an invocation of a static method, while a non-null instance means
     *                 the method has to be called on that instance.
     * @param args     the arguments to be passed to the underlying method.
     * @return the object returned by the underlying method, or null if it could not be accessed.
     * @throws java.lang.reflect.InvocationTargetException
     *          when the underlying method throws an exception.
     */
    public final Object invoke(Object receiver, Object... args) throws InvocationTargetException {
      try {
        // A method that was never found (the error was ignored) makes this a no-op returning null.
        return method == null ? null : method.invoke(receiver, args);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      return null;
    }

  }
}
