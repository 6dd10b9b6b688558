package com.bi.kalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bi.kalam.model.Profile;

import org.junit.Test;

import stubs.server.BackendStandIn;

public class SignInTest extends AppTest {
	@Test
	public void googleAccountSignsInAndOpensMainScreen() {
		MainActivity main = signIn("ani@mail.example");
		assertTrue(Profile.getCurrent().isSignin());
		assertEquals("ani@mail.example", BackendStandIn.users.get("ani@mail.example").socmed);
	}
}
