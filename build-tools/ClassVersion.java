import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** java ClassVersion.java <max major version> <dir>...: lowers the class-file major version of newer classes. */
public class ClassVersion {
    public static void main(String[] args) throws IOException {
        int max = Integer.parseInt(args[0]);
        for (int i = 1; i < args.length; i++) {
            try (Stream<Path> files = Files.walk(Path.of(args[i]))) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "rw")) {
                        if (raf.length() < 8 || raf.readInt() != 0xCAFEBABE) continue;
                        raf.seek(6);
                        if (raf.readUnsignedShort() > max) {
                            raf.seek(6);
                            raf.writeShort(max);
                        }
                    }
                }
            }
        }
    }
}
