// Stand-in for the game's chat text component, not the real class.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.ChatFormatting;

public class Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    private static Map<String, String> language;

    private final String text;
    // null for literal text; otherwise text is a translation key
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public static Component empty() {
        return literal("");
    }

    // Styles only change how text is drawn, which the stand-in does not do.
    public Component withStyle(ChatFormatting format) {
        return this;
    }

    public String getString() {
        if (args == null) {
            return text;
        }
        String pattern = language().getOrDefault(text, text);
        Matcher matcher = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (!matcher.group().equals("%%")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    // Every assets/<namespace>/lang/en_us.json on the class path, merged.
    private static synchronized Map<String, String> language() {
        // The game reads translations for the chosen language through its resources, but here
        // every English file on the class path is merged once, and later roots override earlier
        // keys.
        if (language == null) {
            language = new HashMap<>();
            try {
                var roots = Thread.currentThread().getContextClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    for (URL url : langFiles(roots.nextElement())) {
                        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
                            language.putAll(entries);
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Unable to read language files", e);
            }
        }
        return language;
    }

    private static List<URL> langFiles(URL root) throws IOException, URISyntaxException {
        List<URL> files = new ArrayList<>();
        if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            String base = root.toString().substring(0, root.toString().indexOf("!/") + 2);
            for (var entries = connection.getJarFile().entries(); entries.hasMoreElements(); ) {
                String name = entries.nextElement().getName();
                if (name.matches("assets/[^/]+/lang/en_us\\.json")) {
                    files.add(new URL(base + name));
                }
            }
        } else if ("file".equals(root.getProtocol())) {
            try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                for (Path namespace : namespaces.toList()) {
                    Path file = namespace.resolve("lang/en_us.json");
                    if (Files.isRegularFile(file)) {
                        files.add(file.toUri().toURL());
                    }
                }
            }
        }
        return files;
    }
}
