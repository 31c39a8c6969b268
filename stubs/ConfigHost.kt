// Stand-in for the config host, https://config-host.example/, which can't be had here: serves a folder
// over HTTPS on 127.0.0.1:443 with the self-signed key store that .ci/android.sh makes. The JVM that
// runs the app reaches it by settings alone (pom.xml's host.jvm: a hosts file and that trust store).
package com.obmelix.gadungaming

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class ConfigHost(private val root: File) {
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)

    fun start(): ConfigHost {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path)
            if (file.isFile) {
                val body = file.readBytes()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}
