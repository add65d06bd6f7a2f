// Stand-in for FML's mod loading, not the real class.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final String[] VANILLA_CLASSES = {
        "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType", "net.minecraft.sounds.SoundEvents"
    };
    private static boolean loaded;
    private static final Map<ResourceKey<CreativeModeTab>, List<Item>> creativeTabs = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
    private static final Map<Identifier, GuiLayer> guiLayers = new LinkedHashMap<>();

    private ModLoader() {
    }

    /**
     * Does the whole load in one synchronized call, and only once: later calls return at once
     * whatever class or side they pass, whereas FML loads mods in separate stages.
     */
    public static synchronized void load(Class<?> modClass, boolean client) {
        if (loaded) {
            return;
        }
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !declaredModIds(modClass.getClassLoader()).contains(mod.value())) {
            throw new IllegalStateException("META-INF/neoforge.mods.toml does not declare the mod of " + modClass.getName());
        }
        loaded = true;
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        try {
            // Only a public constructor taking just the mod bus works here; FML also accepts
            // constructors that take the mod container or the physical side.
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
            for (Class<?> subscriber : subscribers(modClass, mod.value(), client)) {
                for (Method method : subscriber.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                        addListener(method, modBus);
                    }
                }
            }
            for (String name : VANILLA_CLASSES) {
                Class.forName(name, true, ModLoader.class.getClassLoader());
            }
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Unable to load mod " + mod.value(), e);
        }
        // One RegisterEvent per listed registry, in this fixed order; NeoForge fires it for every
        // registry.
        modBus.post(new RegisterEvent(Registries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterEvent(Registries.ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.SOUND_EVENT));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // Each tab's contents are built once, at load; the game fires this event whenever it
        // rebuilds tab contents.
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            creativeTabs.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        if (client) {
            var registerRenderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
            var context = new EntityRendererProvider.Context();
            registerRenderers.getProviders().forEach((type, provider) -> renderers.put(type, provider.create(context)));
            guiLayers.putAll(modBus.post(new RegisterGuiLayersEvent()).getLayers());
        }
    }

    // Items each creative tab received, by tab key.
    public static Map<ResourceKey<CreativeModeTab>, List<Item>> creativeTabs() {
        return Collections.unmodifiableMap(creativeTabs);
    }

    // The renderer built for each entity type (client loads only).
    public static Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        return Collections.unmodifiableMap(renderers);
    }

    // HUD layers in drawing order, bottom first (client loads only).
    public static Map<Identifier, GuiLayer> guiLayers() {
        return Collections.unmodifiableMap(guiLayers);
    }

    private static List<String> declaredModIds(ClassLoader loader) {
        List<String> ids = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (matcher.find()) {
                        ids.add(matcher.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read META-INF/neoforge.mods.toml", e);
        }
        return ids;
    }

    // @EventBusSubscriber classes of the mod among the classes under the mod class's package (directory or jar).
    private static List<Class<?>> subscribers(Class<?> modClass, String modId, boolean client)
            throws IOException, URISyntaxException, ClassNotFoundException {
        ClassLoader loader = modClass.getClassLoader();
        String root = modClass.getPackageName().replace('.', '/');
        List<String> names = new ArrayList<>();
        // Subscribers are found by listing files under the mod class's package on the class path,
        // so annotated classes in other packages are missed; FML uses its annotation scan of the
        // whole mod file.
        for (URL url : Collections.list(loader.getResources(root))) {
            if ("jar".equals(url.getProtocol())) {
                var jar = ((JarURLConnection) url.openConnection()).getJarFile();
                jar.stream().map(entry -> entry.getName()).filter(name -> name.startsWith(root + "/")).forEach(names::add);
            } else if ("file".equals(url.getProtocol())) {
                Path base = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(base)) {
                    files.forEach(file -> names.add(root + "/" + base.relativize(file).toString().replace('\\', '/')));
                }
            }
        }
        List<Class<?>> found = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith(".class")) {
                continue;
            }
            Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
            EventBusSubscriber annotation = type.getAnnotation(EventBusSubscriber.class);
            if (annotation != null && annotation.modid().equals(modId)
                    && (client || Arrays.asList(annotation.value()).contains(Dist.DEDICATED_SERVER)) && !found.contains(type)) {
                found.add(type);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void addListener(Method method, IEventBus modBus) {
        if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
            throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + method);
        }
        Class<T> eventType = (Class<T>) method.getParameterTypes()[0];
        SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
        IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
        method.setAccessible(true);
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (e.getCause() instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException(e.getCause());
            }
        });
    }
}
