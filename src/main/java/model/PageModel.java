/*
 * Groups two Store handles, a Settings and a ContextConfig, all fixed at construction and read
 * directly by code in package model, such as ModelFactoryTest.
 */
package model;

import javax.inject.Provider;

import storage.Store;

/**
 * Keeps the name provider unresolved, so the name is read only when it is needed.
 */
public class PageModel {
    final Store primary;
    final Store secondary;
    final Settings settings;
    final ContextConfig config;
    final Provider<String> name;

    public PageModel(Store primary, Store secondary, Settings settings, ContextConfig config, Provider<String> name) {
        this.primary = primary;
        this.secondary = secondary;
        this.settings = settings;
        this.config = config;
        this.name = name;
    }
}
