package com.elbeto.json;

import org.codehaus.jackson.type.TypeReference;

/**
 * Empty subclass of Jackson's TypeReference with no type argument.
 */
final class CacheStore$1 extends TypeReference {
}
