/*
 * Wraps a TCP socket to localhost as a line-based text channel. write appends a newline and
 * encodes the string in the platform default charset, and read blocks until a full line arrives
 * through a Scanner.
 */
import java.io.IOException
import java.io.OutputStream
import java.net.Socket
import java.nio.charset.Charset
import java.util.Scanner

class Client(val port: Int) {
    /**
     * Connects as soon as the object is built, so the constructor throws if nothing is listening
     * on the port.
     */
    private val connection = Socket("localhost", port)
    private val outputStream: OutputStream
    private val inputStream: Scanner

    init {
        println("Connected to port $port")
        outputStream = connection.getOutputStream()
        inputStream = Scanner(connection.getInputStream())
    }

    @Throws(IOException::class)
    fun write(msg: String) {
        outputStream.write((msg + "\n").toByteArray(Charset.defaultCharset()))
    }

    fun read(): String {
        return inputStream.nextLine()
    }

    @Throws(IOException::class)
    fun close() {
        connection.close()
    }
}
