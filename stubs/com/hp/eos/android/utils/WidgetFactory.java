// Stand-in for the host framework's WidgetFactory (com.hp.eos): widget types by name. A model map
// names its type under "type"; the model is made with its no-argument constructor and filled by
// mergeFromModelData, the widget with its (model, PageSandbox) constructor. The host's own types
// "view" (ViewModel/ViewWidget) and "sectionlist" (UIModel/SectionListWidget) are registered here.
package com.hp.eos.android.utils;

import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.ViewModel;
import com.hp.eos.android.model.data.ModelData;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.android.widget.ListWidgetCell;
import com.hp.eos.android.widget.SectionListWidget;
import com.hp.eos.android.widget.ViewWidget;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class WidgetFactory {
    private static final Map<String, Class<? extends UIModel>> models = new HashMap<>();
    private static final Map<Class<?>, Class<? extends AbstractUIWidget>> widgets = new HashMap<>();

    static {
        register("view", ViewModel.class, ViewWidget.class);
        register("sectionlist", UIModel.class, SectionListWidget.class);
    }

    public static synchronized void register(String type, Class<? extends UIModel> modelClass,
            Class<? extends AbstractUIWidget> widgetClass) {
        models.put(type, modelClass);
        widgets.put(modelClass, widgetClass);
    }

    /** The registered type names with their widget classes. */
    public static synchronized Map<String, Class<?>> registeredTypes() {
        Map<String, Class<?>> types = new TreeMap<>();
        for (Map.Entry<String, Class<? extends UIModel>> e : models.entrySet()) {
            types.put(e.getKey(), widgets.get(e.getValue()));
        }
        return types;
    }

    public static UIModel createModel(ModelData data) {
        Object type = data.getObject("type");
        Class<? extends UIModel> cls;
        synchronized (WidgetFactory.class) {
            cls = models.get(String.valueOf(type));
        }
        if (cls == null) {
            throw new IllegalArgumentException("unknown widget type " + type);
        }
        try {
            UIModel model = cls.getDeclaredConstructor().newInstance();
            model.mergeFromModelData(data);
            return model;
        } catch (InvocationTargetException e) {
            throw new RuntimeException("cannot create model " + cls.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create model " + cls.getName(), e);
        }
    }

    public static AbstractUIWidget createWidget(ModelData data, PageSandbox pageSandbox) {
        return createWidget(createModel(data), null, pageSandbox);
    }

    /** The widget registered for the model's class; the cell is not used. */
    public static AbstractUIWidget createWidget(UIModel model, ListWidgetCell cell, PageSandbox pageSandbox) {
        Class<? extends AbstractUIWidget> cls;
        synchronized (WidgetFactory.class) {
            cls = widgets.get(model.getClass());
        }
        if (cls == null) {
            throw new IllegalArgumentException("no widget registered for " + model.getClass().getName());
        }
        try {
            for (Constructor<?> c : cls.getConstructors()) {
                Class<?>[] types = c.getParameterTypes();
                if (types.length == 2 && types[0].isInstance(model) && types[1] == PageSandbox.class) {
                    return (AbstractUIWidget) c.newInstance(model, pageSandbox);
                }
            }
            throw new IllegalArgumentException(cls.getName() + " has no (model, PageSandbox) constructor");
        } catch (InvocationTargetException e) {
            throw new RuntimeException("cannot create widget " + cls.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create widget " + cls.getName(), e);
        }
    }
}
