package testsupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * One server home per test run, laid out as the start lays it: a copy of the shipped etc/webtop tree under a
 * temporary NCHOME, with wave.home, webtop.home, ncw.home and nchome pointing at it (WebtopProps keeps the first
 * home it sees, so every test of the run shares this one).
 */
public final class TestHome
{
    private static File home;

    private TestHome()
    {
    }

    public static synchronized File get() throws IOException
    {
        if (home == null)
        {
            Path dir = Files.createTempDirectory("webtop-home");
            Path src = Paths.get(System.getProperty("basedir", "."), "etc", "webtop");
            Path dst = dir.resolve("etc").resolve("webtop");
            try (Stream<Path> files = Files.walk(src))
            {
                for (Path p : (Iterable<Path>) files::iterator)
                {
                    Path t = dst.resolve(src.relativize(p).toString());
                    if (Files.isDirectory(p))
                        Files.createDirectories(t);
                    else
                        Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Files.createDirectories(dir.resolve("log"));
            home = dir.toFile();
            String path = home.getAbsolutePath();
            System.setProperty("nchome", path);
            System.setProperty("wave.home", path);
            System.setProperty("webtop.home", path);
            System.setProperty("ncw.home", path);
        }
        return home;
    }

    /** A file of the home tree, e.g. file("etc/webtop/server.init"). */
    public static File file(String relative) throws IOException
    {
        return new File(get(), relative);
    }

    /** The text of a file of the home tree. */
    public static String read(String relative) throws IOException
    {
        return new String(Files.readAllBytes(file(relative).toPath()), "UTF-8");
    }
}
