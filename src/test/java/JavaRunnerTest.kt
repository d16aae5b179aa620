/*
 * Tests the runner's main entry point end to end by capturing what it prints and by answering it
 * from a loopback socket. run swaps System.out for a buffer around one call to main. play builds
 * on run: it gives main the bot jar and a port, while a background thread records each line sent
 * and replies with scripted moves. jarOf filters target/bot.jar entries into a temporary jar, so
 * the tests can check the reports for missing classes.
 */
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.jar.JarEntry
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class JavaRunnerTest {
    private val botJar = "target/bot.jar"

    private fun run(vararg args: String): String {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true))
        try {
            main(arrayOf(*args))
        } finally {
            // Restored in finally so that a throwing main does not leave later tests printing into
            // this test's buffer.
            System.setOut(stdout)
        }
        return out.toString()
    }

    // Plays the server's part: reads a line and answers it for each answer, then reads once more
    // (null at end of stream) and closes. Returns the lines read and what main printed.
    private fun play(vararg answers: String): Pair<List<String?>, String> {
        // Port 0 lets the system pick a free port. The timeout makes accept give up instead of
        // hanging the thread when main never connects.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).apply { soTimeout = 5000 }
        // Filled by the match thread and read only after join, which makes its additions visible
        // to the test thread.
        val lines = ArrayList<String?>()
        val match = thread {
            server.accept().use { socket ->
                socket.soTimeout = 5000
                val input = socket.getInputStream().bufferedReader()
                for (answer in answers) {
                    lines.add(input.readLine())
                    socket.getOutputStream().write("$answer\n".toByteArray())
                }
                // Catches the move sent after the last answer, or null once the connection has
                // closed.
                lines.add(input.readLine())
            }
        }
        // main runs on the test thread while the match thread waits in accept.
        val printed = run(botJar, server.localPort.toString())
        match.join()
        server.close()
        return lines to printed
    }

    // Writes a jar of the bot.jar entries whose names pass keep.
    private fun jarOf(keep: (String) -> Boolean): String {
        val file = File.createTempFile("bot", ".jar").apply { deleteOnExit() }
        JarFile(botJar).use { jar ->
            JarOutputStream(file.outputStream()).use { out ->
                jar.entries().asSequence().filter { keep(it.name) }.forEach {
                    out.putNextEntry(JarEntry(it.name))
                    jar.getInputStream(it).copyTo(out)
                }
            }
        }
        return file.path
    }

    @Test
    fun `plays a match with the history reaching the bot`() {
        val (moves, printed) = play("P", "S", "S")
        // The example bot plays R, then the opponent's last move; its fourth comes before the close.
        assertEquals(listOf("R", "P", "S", "S"), moves)
        assertFalse("Caught bot error" in printed)
    }

    @Test
    fun `ends on an opponent error quietly and on an unknown move as a bot error`() {
        val (quiet, quietPrinted) = play("E")
        // After "E" nothing more arrives before the close, so the second read gives null.
        assertEquals(listOf("R", null), quiet)
        assertFalse("Caught bot error" in quietPrinted)
        val (failed, failedPrinted) = play("X")
        assertEquals(listOf("R", null), failed)
        assertContains(failedPrinted, "Caught bot error")
    }

    @Test
    fun `reports bad arguments`() {
        assertContains(run(botJar), "Usage: runner [bot] [port]")
        assertContains(run(botJar, "x"), "Cannot parse port x")
    }

    @Test
    fun `reports jars without the game classes or without a bot`() {
        // Dropping every com/ entry removes the game classes.
        val noGame = run(jarOf { !it.startsWith("com/") }, "0")
        assertContains(noGame, "Failed to find at least one necessary game class in file")
        listOf("Gamestate", "Round", "Move").forEach { assertContains(noGame, "  com.softwire.dynamite.game.$it\n") }
        // Keeping only com/ entries leaves the game classes but no bot class.
        val noBot = run(jarOf { it.startsWith("com/") }, "0")
        assertContains(noBot, "Failed to find class with method makeMove(GameState) in file")
    }
}
