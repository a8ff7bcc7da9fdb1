// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.input;

/** A key press as the game reports it (its own key codes, see standin.Client.keyCode). */
public record KeyEvent(int key, int scancode, int modifiers) {
}
