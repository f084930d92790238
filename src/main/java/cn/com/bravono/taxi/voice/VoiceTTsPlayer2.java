/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package cn.com.bravono.taxi.voice;

public class VoiceTTsPlayer2 {
}
