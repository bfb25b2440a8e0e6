/*
 * Converts a protobuf message between protobuf text format and Base64-encoded binary, in either
 * direction. main parses the arguments against buildOptions, and execute picks encode or decode.
 * Both read input through getInput, get an empty builder for the message type chosen in
 * getBuilder, and write to the -f file or to standard output. The parsed CommandLine is shared by
 * every step, and execute must set outputToFile before either conversion runs.
 */
package com.pelvanix.saasinfra.saastools;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.TextFormat;
import com.pelvanix.saasinfra.saascontroller.Deployments;
import com.pelvanix.saasinfra.saascontroller.OnBoardRequest;
import com.pelvanix.saasinfra.saascontroller.OnBoardRequestIds;
import com.pelvanix.saasinfra.saascontroller.Tenant;
import com.pelvanix.saasinfra.saascontroller.topology.PodTopology;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;

public class PayloadConvertor {

    private final CommandLine commandLine;
    /**
     * Path given with -f, or null to print to standard output.
     */
    private String outputToFile;

    PayloadConvertor(CommandLine commandLine) {
        this.commandLine = commandLine;
    }


    private void execute() throws IOException {
        // Only options actually given are counted, so running with no arguments prints help and
        // exits with status 0, as does -h.
        if (commandLine == null || commandLine.getOptions().length == 0 || commandLine.hasOption("h")) {
            printUsage();
            System.exit(0);
        }

        outputToFile = commandLine.getOptionValue("f", null);

        // -e and -d share an OptionGroup, so the parser already rejects both together; with
        // neither, usage is printed and the exit status is 1.
        if (commandLine.hasOption("e")) {
            encode();
        } else if (commandLine.hasOption("d")) {
            decode();
        } else {
            printUsage();
            System.exit(1);
        }

    }

    private void decode() throws IOException {
        String input = getInput();

        GeneratedMessageV3.Builder builder = getBuilder();
        // The trim removes surrounding whitespace, such as a trailing newline from an input file,
        // which the basic Base64 decoder would otherwise reject; the decoded bytes are then parsed
        // as the binary form of the chosen type.
        builder.mergeFrom(Base64.getDecoder().decode(input.trim()));

        String out = TextFormat.printToString(builder);

        if (outputToFile != null) {
            Files.write(Paths.get(outputToFile), out.getBytes());
        } else {
            System.out.println(out);
        }
    }

    /**
     * Maps the single type option to a fresh builder of that message type; --deployment gives one
     * Deployments.Deployment while --deployments gives the containing Deployments message, and
     * with no type option the result is null.
     */
    private GeneratedMessageV3.Builder getBuilder() {
        GeneratedMessageV3.Builder builder = null;
        if (commandLine.hasOption("deployment")) {
            builder = Deployments.Deployment.newBuilder();
        } else if (commandLine.hasOption("deployments")) {
            builder = Deployments.newBuilder();
        } else if (commandLine.hasOption("tenant")) {
            builder = Tenant.newBuilder();
        } else if (commandLine.hasOption("PodTopology")) {
            builder = PodTopology.newBuilder();
        } else if (commandLine.hasOption("OnBoardRequestIds")) {
            builder = OnBoardRequestIds.newBuilder();
        } else if (commandLine.hasOption("OnBoardRequest")) {
            builder = OnBoardRequest.newBuilder();

        }

        return builder;
    }

    private void encode() throws IOException {
        String input = getInput();

        GeneratedMessageV3.Builder builder = getBuilder();
        // Parses the text-format input into the builder; build() then fails if a required field is
        // still unset, before the message is serialized and Base64-encoded on one line.
        TextFormat.merge(input, builder);
        String out = Base64.getEncoder().encodeToString(builder.build().toByteArray());

        if (outputToFile != null) {
            Files.write(Paths.get(outputToFile), out.getBytes());
        } else {
            System.out.println(out);
        }
    }

    /**
     * -t and -i are in one group, so at most one is present; a file is read whole and decoded with
     * the platform default charset.
     */
    private String getInput() throws IOException {
        if (commandLine.hasOption("t")) {
            return commandLine.getOptionValue("t");
        } else if (commandLine.hasOption("i")) {
            return new String(Files.readAllBytes(Paths.get(commandLine.getOptionValue("i"))));
        }
        return null;
    }

    private void printUsage() {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("java -cp saas-tools-0.001-SNAPSHOT.jar com.pelvanix.saasinfra.saastools.PayloadConvertor", buildOptions());
    }

    public static void main(String... args) throws Exception {


        Options options = buildOptions();
        CommandLineParser parser = new DefaultParser();      // create the parser
        CommandLine line = parser.parse(options, args);      // parse the command line arguments
        PayloadConvertor payloadConvertor = new PayloadConvertor(line);
        payloadConvertor.execute();
    }

    /**
     * Three OptionGroups make the operation, the input source and the message type each mutually
     * exclusive; the type options have only long names, so they are given as --tenant,
     * --PodTopology and so on.
     */
    private static Options buildOptions() {
        Options options = new Options();

        OptionGroup opsGroup = new OptionGroup();
        opsGroup.addOption(Option.builder("e").longOpt("encode").desc("encode text format to proto").build());
        opsGroup.addOption(Option.builder("d").longOpt("decode").desc("decode Base64 encoded proto to text").build());
        options.addOptionGroup(opsGroup);

        options.addOption("f", "out-file", true, "If set, will output to outfile");

        OptionGroup inputs = new OptionGroup();
        inputs.addOption(Option.builder("i").longOpt("in-file").hasArg().desc("If set, will read input from in-file").build());
        inputs.addOption(Option.builder("t").longOpt("input-text").hasArg().desc("Input if no input-file was set").build());
        options.addOptionGroup(inputs);

        OptionGroup types = new OptionGroup();
        types.addOption(Option.builder().longOpt("deployment").build());
        types.addOption(Option.builder().longOpt("deployments").build());
        types.addOption(Option.builder().longOpt("tenant").build());
        types.addOption(Option.builder().longOpt("PodTopology").build());
        types.addOption(Option.builder().longOpt("OnBoardRequestIds").build());
        types.addOption(Option.builder().longOpt("OnBoardRequest").build());
        options.addOptionGroup(types);

        options.addOption("h", "help", false, "");

        return options;
    }
}
