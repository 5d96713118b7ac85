/*
 * Example of a calling application: wires the library and sends one communication.
 * Arguments: EVENT_CODE EMAIL MOBILE [name=value ...] [attachment path ...]
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.FileSystemResource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galdedex.communicationgateway.domain.CommunicationDetailDTO;
import com.galdedex.communicationgateway.enums.CommunicationGatewayEventCode;
import com.galdedex.communicationgateway.provider.CommunicationGatewayClient;

/**
 * Fewer than three arguments makes the args[1] or args[2] read fail with
 * ArrayIndexOutOfBoundsException before any wiring happens.
 */
public class SendCommunication {

	public static void main(String[] args) throws Exception {
		CommunicationDetailDTO detail = new CommunicationDetailDTO();
		detail.setEmailId(args[1]);
		detail.setMobileNumber(args[2]);
		Map<String, Object> modelAttributes = new LinkedHashMap<>();
		List<FileSystemResource> attachments = new ArrayList<>();
		// From the fourth argument on, an argument with '=' is split at its first '=', so
		// "note=a=b" gives key "note" and value "a=b". A repeated name keeps its first position in
		// the LinkedHashMap but takes the last value. Every other argument is taken as an
		// attachment path.
		for (String arg : Arrays.asList(args).subList(3, args.length)) {
			if (arg.contains("=")) {
				modelAttributes.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else {
				attachments.add(new FileSystemResource(arg));
			}
		}
		detail.setModelAttributes(modelAttributes);
		detail.setAttachments(attachments);
		// Try-with-resources closes the context once the result has been printed.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// These two beans are registered by hand because the scan below covers only the
			// library package; the test wires the context the same way.
			context.registerBean(ObjectMapper.class);
			context.registerBean("configReloadingStrategy", FileChangedReloadingStrategy.class);
			context.scan("com.galdedex.communicationgateway");
			context.refresh();
			// valueOf throws IllegalArgumentException for an unknown event name, and it does so
			// before anything is sent.
			System.out.println(context.getBean(CommunicationGatewayClient.class)
					.sendCommunication(CommunicationGatewayEventCode.valueOf(args[0]), detail));
		}
	}

}
