/*
 * Runs the converter's main with command-line flags and checks the files it writes. The cases are
 * a text round trip, Base64 input read from a file, and an incomplete message that is refused.
 */
package com.pelvanix.saasinfra.saastools;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.protobuf.UninitializedMessageException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PayloadConvertorTest {

    @Test
    void encodedTextDecodesBackToTheSameText(@TempDir Path dir) throws Exception {
        // Ends in a newline, so the round trip holds only if decoding reproduces the text exactly,
        // trailing newline included.
        String text = "region: \"us-west-2\"\ndeployment {\n  id: \"d1\"\n  name: \"first\"\n}\n";
        Path input = dir.resolve("in.txt");
        Path encoded = dir.resolve("encoded.txt");
        Path decoded = dir.resolve("decoded.txt");
        Files.writeString(input, text);

        PayloadConvertor.main("-e", "--deployments", "-i", input.toString(), "-f", encoded.toString());
        // The encoded output is passed back inline with -t rather than as a file with -i.
        PayloadConvertor.main("-d", "--deployments", "-t", Files.readString(encoded), "-f", decoded.toString());

        assertThat(Files.readString(decoded)).isEqualTo(text);
    }

    @Test
    void base64FileEndingWithANewlineIsDecoded(@TempDir Path dir) throws Exception {
        Path input = dir.resolve("encoded.txt");
        Path decoded = dir.resolve("decoded.txt");
        // The newline after the Base64 text must not stop the decoding.
        Files.writeString(input, "CgJ0MRIEQWNtZQ==\n");

        PayloadConvertor.main("-d", "--tenant", "-i", input.toString(), "-f", decoded.toString());

        assertThat(Files.readString(decoded)).isEqualTo("id: \"t1\"\nname: \"Acme\"\n");
    }

    @Test
    void textLeavingARequiredFieldUnsetIsNotEncoded() {
        // Only name is set, so a required field stays unset and the protobuf exception is expected
        // to leave main uncaught.
        assertThatThrownBy(() -> PayloadConvertor.main("-e", "--tenant", "-t", "name: \"Acme\""))
                .isInstanceOf(UninitializedMessageException.class);
    }
}
