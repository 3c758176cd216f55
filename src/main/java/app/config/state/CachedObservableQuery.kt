package app.config.state

import app.cloud.domain.CloudConfig

/**
 * The query made for a method that returns an Observable.
 */
class CachedObservableQuery<T>(cloudConfig: CloudConfig, configCode: String) :
  ObservableQuery<T>(cloudConfig, configCode)
