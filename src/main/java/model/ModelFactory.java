/*
 * Dagger factory that builds a new PageModel on each get() call from two Store providers, a
 * Settings provider and a ContextConfig provider, all resolved at that moment, plus the name
 * provider, which is passed on as a provider rather than read.
 */
package model;

import dagger.internal.Factory;
import javax.inject.Provider;
import storage.Store;

public final class ModelFactory implements Factory<PageModel> {
    private final Provider<ContextConfig> configProvider;
    private final Provider<String> nameProvider;
    private final Provider<Store> primaryProvider;
    private final Provider<Settings> settingsProvider;
    private final Provider<Store> secondaryProvider;

    /**
     * Parameter order differs from field declaration order; create and newModel use this same
     * primary, secondary, settings, config, name order.
     */
    public ModelFactory(Provider<Store> primary,
                        Provider<Store> secondary,
                        Provider<Settings> settings,
                        Provider<ContextConfig> config,
                        Provider<String> name) {
        this.primaryProvider = primary;
        this.secondaryProvider = secondary;
        this.settingsProvider = settings;
        this.configProvider = config;
        this.nameProvider = name;
    }

    @Override
    public PageModel get() {
        return newModel(this.primaryProvider.get(), this.secondaryProvider.get(), this.settingsProvider.get(), this.configProvider.get(), this.nameProvider);
    }

    public static PageModel newModel(Store primary, Store secondary, Object settings, Object config, Provider<String> name) {
        // settings and config arrive typed as Object and are cast back, so passing any other type
        // throws ClassCastException.
        return new PageModel(primary, secondary, (Settings) settings, (ContextConfig) config, name);
    }

    public static ModelFactory create(Provider<Store> primary,
                                      Provider<Store> secondary,
                                      Provider<Settings> settings,
                                      Provider<ContextConfig> config,
                                      Provider<String> name) {
        return new ModelFactory(primary, secondary, settings, config, name);
    }
}
