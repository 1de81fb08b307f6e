package com.midalor.androidversion;

public class pubUtils {
}
