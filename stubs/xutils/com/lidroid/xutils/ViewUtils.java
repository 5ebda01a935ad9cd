// Stand-in for xUtils 2's ViewUtils; written from the app's calls.
// Fills @ViewInject fields and wires @OnClick methods by reflection, in the holder's class and
// its superclasses (up to the framework's own classes).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Walks from the holder's class upward, setting fields before listeners in each class and finding
 * every id under root. Ids without a view are skipped; a field that cannot hold its view raises
 * IllegalStateException. One-parameter click methods get the clicked view, others none, and their
 * unchecked exceptions reach the caller unwrapped.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Looks the ids up under root and injects them into holder. */
    public static void inject(Object holder, View root) {
        for (Class<?> c = holder.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            injectFields(holder, root, c);
            injectClicks(holder, root, c);
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    private static void injectFields(Object holder, View root, Class<?> c) {
        for (Field field : c.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = root.findViewById(inject.value());
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(holder, view);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IllegalStateException("cannot inject " + c.getName() + "." + field.getName()
                        + " with " + view.getClass().getName(), e);
            }
        }
    }

    private static void injectClicks(final Object holder, View root, Class<?> c) {
        for (final Method method : c.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            final boolean takesView = method.getParameterTypes().length == 1;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invoke(holder, method, takesView ? new Object[] { v } : new Object[0]);
                }
            };
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    private static void invoke(Object holder, Method method, Object[] args) {
        try {
            method.invoke(holder, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
