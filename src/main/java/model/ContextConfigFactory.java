/*
 * Dagger factory that builds a fresh ContextConfig from a Context, a name and a size on every
 * get() call, resolving all three providers each time. The size provider's Integer is unboxed with
 * intValue(), so it must not yield null. create and newConfig give static access to the same
 * construction.
 */
package model;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextConfigFactory implements Factory<ContextConfig> {
    private final Provider<Context> contextProvider;
    private final Provider<String> nameProvider;
    private final Provider<Integer> sizeProvider;

    public ContextConfigFactory(Provider<Context> context, Provider<String> name, Provider<Integer> size) {
        this.contextProvider = context;
        this.nameProvider = name;
        this.sizeProvider = size;
    }

    @Override
    public ContextConfig get() {
        return newConfig(this.contextProvider.get(), this.nameProvider.get(), this.sizeProvider.get().intValue());
    }

    public static ContextConfig newConfig(Context context, String name, int size) {
        return new ContextConfig(context, name, size);
    }

    public static ContextConfigFactory create(Provider<Context> context, Provider<String> name, Provider<Integer> size) {
        return new ContextConfigFactory(context, name, size);
    }
}
