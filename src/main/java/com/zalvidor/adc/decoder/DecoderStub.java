/*
 * Declares an empty package-private class with no members.
 */
package com.zalvidor.adc.decoder;

final class DecoderStub {


}
