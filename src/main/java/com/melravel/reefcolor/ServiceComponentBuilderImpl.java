/*
 * Builds a Hilt service component from the singleton component supplied at construction and a
 * Service supplied through service(...). build() throws if that setter was never called.
 */
package com.melravel.reefcolor;

import android.app.Service;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.internal.Preconditions;

// Hilt 的 Service 组件构建器。
public final class ServiceComponentBuilderImpl implements ServiceComponentBuilder {

    /**
     * Null until service(...) is called, and checked in build().
     */
    public Service service;

    public final SingletonCImpl singletonComponent;

    public ServiceComponentBuilderImpl(SingletonCImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    @Override
    public final ServiceComponent build() {
        Preconditions.checkBuilderRequirement(service, Service.class);
        return new ServiceCImpl(singletonComponent, service);
    }

    @Override
    public final ServiceComponentBuilder service(Service service) {
        // Null is rejected at set time, and the builder is returned so the calls can chain.
        this.service = Preconditions.checkNotNull(service);
        return this;
    }
}
