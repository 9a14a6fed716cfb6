package com.obbedex.services.util;

/** The name the 002 callers use for {@link JsonMapper}; its static members are JsonMapper's. */
public class JsonUtil extends JsonMapper {
}
