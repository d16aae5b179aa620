/*
 * Loads every class from a jar and finds the game's Gamestate, Round and Move types, along with a
 * bot class that has makeMove(Gamestate). It then plays rounds against an opponent over a Client
 * connection, driving all game objects by reflection. Each loop pass sends the bot's move, reads
 * the opponent's reply line, and records both moves as a Round. The growing list is handed back to
 * the gamestate before the next makeMove call. The loop ends only through an exception.
 */
import java.io.IOException
import java.net.URL
import java.net.URLClassLoader
import java.util.NoSuchElementException
import java.util.jar.JarFile

fun loadClasses(pathToJar: String): List<Class<*>>? {
    val classes = ArrayList<Class<*>>()

    var jarFile: JarFile? = null
    try {
        jarFile = JarFile(pathToJar)
        val e = jarFile.entries()

        // The jar:file:...!/ URL points the loader at the jar's root, so dotted class names
        // resolve to entries inside the jar.
        val urls = arrayOf(URL("jar:file:$pathToJar!/"))
        val cl = URLClassLoader.newInstance(urls)

        while (e.hasMoreElements()) {
            val je = e.nextElement()
            if (je.isDirectory || !je.name.endsWith(".class")) {
                continue
            }
            // -6 because of .class
            val className = je.name.substring(0, je.name.length - ".class".length)
                    .replace('/', '.')

            val clazz = cl.loadClass(className)
            classes.add(clazz)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Any failure, including a single class that cannot load, returns null, and main then
        // exits after the stack trace.
        return null
    } finally {
        try {
            jarFile?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    return classes
}

fun main(args: Array<String>) {
    if (args.size < 2) {
        println("Usage: runner [bot] [port]")
        return
    }

    val port = args[1].toIntOrNull()
    if (port == null) {
        println("Cannot parse port ${args[1]}")
        return
    }

    val classes = loadClasses(args[0]) ?: return

    val gameClassNames = arrayOf(
            "com.softwire.dynamite.game.Gamestate",
            "com.softwire.dynamite.game.Round",
            "com.softwire.dynamite.game.Move"
    )
    // Matching is by substring of Class.toString(); for example, "class
    // com.softwire.dynamite.game.Move" contains the Move name. The first class that matches wins.
    val gameClasses = gameClassNames.map { name -> classes.firstOrNull { it.toString().contains(name) } }
    if (gameClasses.any { it == null }) {
        println("Failed to find at least one necessary game class in file")
        gameClassNames.forEach { if (gameClasses[gameClassNames.indexOf(it)] == null) println("  $it") }
        return
    }
    val gamestateClass = gameClasses[0]!!
    val roundClass = gameClasses[1]!!
    val moveClass = gameClasses[2]!!

    // The bot is the first loaded class with a public makeMove taking the Gamestate class;
    // getMethod also finds inherited public methods.
    val botClass = classes.firstOrNull {
        try {
            it.getMethod("makeMove", gamestateClass)
            true
        } catch (ex: NoSuchMethodException) {
            false
        }
    }
    if (botClass == null) {
        println("Failed to find class with method makeMove(GameState) in file")
        return
    }
    println("Found " + botClass.toString())

    val makeMoveMethod = botClass.getMethod("makeMove", gamestateClass)
    val moveValueOf = moveClass.getMethod("valueOf", String::class.java)

    val bot = botClass.getDeclaredConstructor().newInstance()
    val gamestate = gamestateClass.getDeclaredConstructor().newInstance()

    val client = Client(port)

    val rounds = ArrayList<Any>()
    val gsRounds = gamestateClass.getMethod("setRounds", List::class.java)
    // The same list object is set again after every add, so the gamestate always sees all rounds
    // so far.
    gsRounds.invoke(gamestate, rounds)
    try {
        while (true) {
            val botMove = makeMoveMethod.invoke(bot, gamestate).toString()
            client.write(botMove)
            val oppMove = client.read()

            if (oppMove == "E") {
                throw IOException("Other bot error")
            }

            val round = roundClass.getDeclaredConstructor().newInstance()
            // A static valueOf is called with a null receiver. A reply naming no valid move throws
            // here and is reported as a bot error.
            val p1move = moveValueOf.invoke(null, botMove)
            val p2move = moveValueOf.invoke(null, oppMove)

            roundClass.getDeclaredMethod("setP1", moveClass).invoke(round, p1move)
            roundClass.getDeclaredMethod("setP2", moveClass).invoke(round, p2move)

            rounds.add(round)
            gsRounds.invoke(gamestate, rounds)
        }
    } catch (e: Exception) {
        // NoSuchElementException comes from Scanner.nextLine once the stream ends.
        if (e is IOException || e is NoSuchElementException) {
            // Connection ended or the opponent reported an error: stop quietly
        } else {
            println("Caught bot error")
            e.printStackTrace()
        }
    } finally {
        client.close()
    }
}
