package app.config.state

import app.cloud.domain.CloudConfig
import app.cloud.domain.ConfigLoader
import app.cloud.domain.ConfigService
import app.cloud.log.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The shared service given to interfaces that extend ConfigService. It keeps the config loaders
 * that the instance created.
 */
class ConfigApi(cloudConfig: CloudConfig, private val logger: Logger) : ConfigService {

  private val loaders = CopyOnWriteArrayList<ConfigLoader<*>>()

  fun register(loader: ConfigLoader<*>) {
    if (loaders.addIfAbsent(loader)) {
      logger.debug("ConfigApi", "register ${loader.javaClass.simpleName}")
    }
  }
}
