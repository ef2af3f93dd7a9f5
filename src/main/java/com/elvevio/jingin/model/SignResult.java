package com.elvevio.jingin.model;

public class SignResult {
}
