// Stand-in for FML's mod-bus event marker, not the real class.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
