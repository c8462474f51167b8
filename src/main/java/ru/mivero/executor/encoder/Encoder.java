package ru.mivero.executor.encoder;

/**
 * XOR key stream over the key word's bytes; the position in the key is kept between calls, so one
 * instance encodes one continuous stream.
 */
public class Encoder {
    private static final String KEY_WORD = "solzhenitsyn";

    private byte[] keyWord;
    private int encodingStartLetter;

    public Encoder() {
        keyWord = KEY_WORD.getBytes();
        encodingStartLetter = 0;
    }

    public Encoder(final String keyWord) {
        this.keyWord = keyWord.getBytes();
        this.encodingStartLetter = 0;
    }

    // XORs the bytes in place with the key word, continuing from where the previous call stopped
    public byte[] Encode(byte[] sequence) {
        int i;

        for (i = 0; i < sequence.length; i++) {
            sequence[i] ^= this.keyWord[(this.encodingStartLetter + i) % this.keyWord.length];
        }
        // With a 12-byte key, 5 bytes then 10 bytes: the second call starts at key byte 5, as one
        // 15-byte call would.
        this.encodingStartLetter = (this.encodingStartLetter + i) % this.keyWord.length;

        return sequence;
    }

}
