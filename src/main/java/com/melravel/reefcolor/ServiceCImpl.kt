/*
 * Service-scope component that holds only the singleton parent and adds no bindings.
 */
package com.melravel.reefcolor

import android.app.Service

internal class ServiceCImpl(

  private val singletonCImpl: SingletonCImpl,
  service: Service) : App_HiltComponents.ServiceC() {
  private val serviceCImpl: ServiceCImpl = this
}
